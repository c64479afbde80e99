// Stand-in for the Facebook SDK 3.x: the reply to a Graph request; its data come to the
// callback directly, so it carries nothing more.
package com.facebook;

public class Response {

    Response() {
    }
}
