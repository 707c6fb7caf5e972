/* Stand-in for Vungle's HTTP response type (an ad service, not rebuilt). */
package net;

public class HttpResponse {
}
