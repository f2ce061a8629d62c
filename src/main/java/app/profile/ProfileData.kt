package app.profile

/**
 * A profile shown by the app, such as the user's own UserProfile.
 */
interface ProfileData
