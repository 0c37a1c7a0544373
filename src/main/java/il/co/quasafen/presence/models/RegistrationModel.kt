package il.co.quasafen.presence.models

data class RegistrationModel(
    val name: String,
    val phone: String,
    val uid: String
) {
    /**
     * Spells out name, phone and uid, so it is kept out of logcat.
     */
    override fun toString(): String = "RegistrationModel(name='$name', phone='$phone', uid='$uid')"
}
