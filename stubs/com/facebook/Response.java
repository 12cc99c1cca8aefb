// Stand-in for the Facebook Android SDK's Response: the stand-in's requests reach no server, so it
// carries nothing.
package com.facebook;

public class Response {
}
