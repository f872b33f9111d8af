/*
 * Field-less marker class; an instance signals a login by type alone.
 */
package net.cd1369.sjy.android.event

class LoginEvent
