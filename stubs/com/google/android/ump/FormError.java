// Stand-in for the User Messaging Platform (consent service): answers at once on the calling thread; no form is ever required.
package com.google.android.ump;

public class FormError {
}
