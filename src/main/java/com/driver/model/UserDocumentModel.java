package com.driver.model;

/**
 * A document of the driver: licence, Aadhaar card, PAN card, profile photo or an additional
 * document with its own name.
 */
public class UserDocumentModel extends DocumentModel {

    private String name;

    public String getName() {
        return name;
    }

    /**
     * Takes a status pushed by the server, e.g. "R" when the document was rejected.
     */
    public void setStatus(String status) {
        // Only the status changes; image, number and expiry stay as loaded.
        this.status = status;
    }
}
