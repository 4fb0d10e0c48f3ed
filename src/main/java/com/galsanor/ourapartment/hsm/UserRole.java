package com.galsanor.ourapartment.hsm;

/**
 * A role of the signed-in member, as the server's user_data gives it.
 */
public class UserRole {

    private String slug;
    private String name;

    public UserRole(String slug, String name) {
        this.slug = slug;
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }
}
