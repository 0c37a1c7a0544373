#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each AAR of target/aars, puts its classes into target/classes,
# and links the app's resources with theirs by Debian's aapt, making R for the app and each library package.
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar r
mkdir -p aar r classes
res=()
pkgs=()
for a in aars/*.aar; do
    d=aar/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J r -F app.ap_
javac -nowarn -d classes $(find r -name R.java)
