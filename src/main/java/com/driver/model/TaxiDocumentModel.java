package com.driver.model;

/**
 * A document of a taxi: its photo, registration, insurance, permit or pollution certificate.
 */
public class TaxiDocumentModel extends DocumentModel {

    public long getExpiry() {
        return expiry;
    }

    /**
     * Exposes the protected check: status "A" and not expired.
     */
    public boolean isDocumentFullyApproved() {
        return isDocumentApproved();
    }
}
