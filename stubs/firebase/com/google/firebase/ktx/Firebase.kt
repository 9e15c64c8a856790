// Plain stand-in for the (not served) Firebase KTX SDK object Firebase.
package com.google.firebase.ktx

object Firebase
