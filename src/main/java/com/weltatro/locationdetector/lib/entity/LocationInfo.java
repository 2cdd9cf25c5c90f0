/*
 * Holds one saved location: coordinates as strings that are parsed to doubles only on request,
 * plus a name, an accuracy, a creation date and a favorite flag. Equality and hashing cover the id
 * and every field, so two objects match only when all stored values agree.
 */
package com.weltatro.locationdetector.lib.entity;

import java.util.Date;

/**
 * A saved location. Coordinates are kept as the text that was shown when it was saved.
 */
public class LocationInfo extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    private String latitude;
    private String longitude;
    private String name;
    /**
     * Null when no accuracy was known, kept apart from zero.
     */
    private Float accuracy;
    private Date creationDate;
    private boolean favorite;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * Double.parseDouble throws NumberFormatException for non-numeric text and
     * NullPointerException when the field is unset; e.g. "48.2" gives 48.2.
     */
    public double getLatitudeNumValue() {
        return Double.parseDouble(latitude);
    }

    public double getLongitudeNumValue() {
        return Double.parseDouble(longitude);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Float accuracy) {
        this.accuracy = accuracy;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * Compares the id and every value, so a location read again from the database equals the one
     * read before.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationInfo that = (LocationInfo) o;

        if (favorite != that.favorite) return false;
        // The id is compared too, so an unsaved copy with a null id never equals a stored copy
        // that has the same values.
        if (getId() != null ? !getId().equals(that.getId()) : that.getId() != null) return false;
        if (latitude != null ? !latitude.equals(that.latitude) : that.latitude != null) return false;
        if (longitude != null ? !longitude.equals(that.longitude) : that.longitude != null) return false;
        if (name != null ? !name.equals(that.name) : that.name != null) return false;
        if (accuracy != null ? !accuracy.equals(that.accuracy) : that.accuracy != null) return false;
        // Dates compare by their milliseconds, which the table keeps exactly, so a location read
        // again can match the earlier one.
        return !(creationDate != null ? !creationDate.equals(that.creationDate) : that.creationDate != null);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal locations always hash alike; each step
        // multiplies by 31 and adds the next field's hash, with 0 for null.
        int result = getId() != null ? getId().hashCode() : 0;
        result = 31 * result + (latitude != null ? latitude.hashCode() : 0);
        result = 31 * result + (longitude != null ? longitude.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (accuracy != null ? accuracy.hashCode() : 0);
        result = 31 * result + (creationDate != null ? creationDate.hashCode() : 0);
        // The flag adds 1 or 0 last, e.g. two locations that differ only here get hashes exactly
        // one apart.
        result = 31 * result + (favorite ? 1 : 0);
        return result;
    }
}
