/*
 * Combines Volley's success and error callbacks for string responses into one listener type.
 */
package com.pelvinix.um.utils.web;

import com.android.volley.Response;

public interface VolleyListener extends Response.Listener<String>, Response.ErrorListener {

}
