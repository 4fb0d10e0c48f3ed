package com.galsanor.ourapartment.hsm;

/**
 * A transaction type of the society, as the server's transaction_config gives it.
 */
public class HSFTransaction {

    private String slug;
    private String name;

    public HSFTransaction(String slug, String name) {
        this.slug = slug;
        this.name = name;
    }

    public String getSlug() {
        return slug;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, which lists such as the expense type spinner show.
     */
    public String toString() {
        return name;
    }
}
