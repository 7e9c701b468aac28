/*
 * Holds one staff email string, null until setEmail runs.
 */
package com.galrizo.mobile.bean;

public class Staff {
    private String email;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
