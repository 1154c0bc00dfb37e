package com.driver.model;

import com.driver.R;
import com.driver.appbase.AppBaseModel;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * An uploaded document: its image URL, number, expiry (Unix seconds, 0 when it has none) and
 * review status: "A" approved, "P" pending, "R" rejected, "X" expired.
 */
public class DocumentModel extends AppBaseModel {

    /**
     * Pending has no constant; any other status, null included, gets the grey tint unless the
     * expiry has passed.
     */
    private static final String STATUS_APPROVED = "A";
    private static final String STATUS_REJECTED = "R";
    private static final String STATUS_EXPIRED = "X";

    private String image;
    private String document_number;
    protected long expiry;
    protected String status;

    public String getImage() {
        return image;
    }

    public String getDocument_number() {
        return document_number;
    }

    /**
     * Null when the document has no expiry.
     */
    public Calendar getExpiryCalendar() {
        // Zero or negative means no expiry, so no calendar is built for the epoch.
        if (expiry <= 0) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        // expiry is in seconds and Calendar wants milliseconds, e.g. 1,700,000,000 s becomes
        // 1,700,000,000,000 ms.
        calendar.setTimeInMillis(expiry * 1000);
        return calendar;
    }

    /**
     * The expiry as dd-MM-yyyy, like the date pickers show it; "" when there is none.
     */
    public String getExpiryDate() {
        Calendar calendar = getExpiryCalendar();
        if (calendar == null) {
            return "";
        }
        // A new formatter on each call, in the device's default time zone and locale.
        return new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
    }

    public boolean hasValidImage() {
        return image != null && !image.trim().isEmpty();
    }

    /**
     * Expired when the server marked it so or its expiry date has passed.
     */
    public boolean isDocumentExpired() {
        if (STATUS_EXPIRED.equals(status)) {
            return true;
        }
        // A passed expiry counts even while the status is still "A", so a document expires without
        // any server update.
        return expiry > 0 && expiry * 1000 < System.currentTimeMillis();
    }

    public boolean isDocumentRejected() {
        return STATUS_REJECTED.equals(status);
    }

    protected boolean isDocumentApproved() {
        // Approval lapses with the expiry, so the dot turns red once the date passes.
        return STATUS_APPROVED.equals(status) && !isDocumentExpired();
    }

    /**
     * A document counts while it has an image and is neither rejected nor expired; a pending one
     * counts too.
     */
    public boolean isValidDocument() {
        return hasValidImage() && !isDocumentRejected() && !isDocumentExpired();
    }

    /**
     * The status dot: green for an approved document, red otherwise.
     */
    public int getVerifiedStatusImage() {
        return isDocumentApproved() ? R.mipmap.green_dot : R.mipmap.red_dot;
    }

    /**
     * The tint of the status dot: green approved, red rejected or expired, grey while pending.
     */
    public int getColorFilter() {
        if (isDocumentApproved()) {
            return R.color.color_green;
        }
        if (isDocumentRejected() || isDocumentExpired()) {
            return R.color.red;
        }
        return R.color.colorGray;
    }
}
