/*
 * Holds a member's id, name and roles, with roles kept in a map keyed by slug so that checkRole is
 * a single lookup.
 */
package com.galsanor.ourapartment.hsm;

import java.util.HashMap;

public class HSMMember {

    private int user_id;
    private String name;
    private HashMap<String, UserRole> roles;

    public HSMMember(int user_id)
    {
        this.user_id = user_id;
        this.name = "";
        this.roles = new HashMap<>();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addRole(UserRole role)
    {
        roles.put(role.getSlug(), role);
    }

    public boolean checkRole(String slug)
    {
        // Matches by slug only; role names are not compared.
        return roles.containsKey(slug);
    }
}
