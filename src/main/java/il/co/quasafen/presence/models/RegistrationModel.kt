package il.co.quasafen.presence.models

data class RegistrationModel(
    val name: String,
    val phone: String,
    val uid: String
) {
    /**
     * LoadingFragment logs this string, so name, phone and uid reach logcat.
     */
    override fun toString(): String = "RegistrationModel(name='$name', phone='$phone', uid='$uid')"
}
