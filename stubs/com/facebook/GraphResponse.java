package com.facebook;

/** Stand-in for the Facebook SDK's GraphResponse: the answer to a Graph API request. The stand-in sends none, so it makes none. */
public class GraphResponse {
}
