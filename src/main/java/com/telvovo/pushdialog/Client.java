/*
 * Client record from the info response; only about is shown.
 */
package com.telvovo.pushdialog;

public class Client {
    public long id;
    public String name;
    public String about;
}
