/*
 * Declares an empty class with no members, constructor parameters or behavior.
 */
package com.galrizo.mobile.widget.uniapp

class MySplashView
