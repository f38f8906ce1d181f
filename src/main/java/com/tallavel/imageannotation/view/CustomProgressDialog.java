/*
 * An empty class with no state and no behaviour.
 */
package com.tallavel.imageannotation.view;

public class CustomProgressDialog {
}
