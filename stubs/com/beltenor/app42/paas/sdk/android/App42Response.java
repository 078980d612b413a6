// Stand-in for the App42 client SDK's base class of service results. A failed call throws
// App42Exception instead of returning a result.
package com.beltenor.app42.paas.sdk.android;

public class App42Response {
}
