/*
 * Declares an empty class with no fields, constructor arguments or methods.
 */
package it.obratro.app.android.data.network.response

class ChangePasswordResponse
