/*
 * Empty package-private class with no members or behavior.
 */
package com.getui.gs.ias.net;

class SslPlaceholder {}
