// Stand-in for Facebook's GraphResponse (a sign-in service, not run here): passed along with the answer; nothing in it is read.
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
