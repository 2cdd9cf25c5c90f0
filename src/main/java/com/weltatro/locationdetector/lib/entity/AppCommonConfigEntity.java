/*
 * Holds the common app settings as a plain value object that the DAO loads from and saves to the
 * app_common_conf row, with a getter and setter for each setting. Integer codes name the
 * measurement and coordinate formats. equals and hashCode compare only the settings values and
 * leave out the id, so two objects read from different rows with identical settings are equal.
 */
package com.weltatro.locationdetector.lib.entity;

/**
 * Represents the common application configuration
 */
public class AppCommonConfigEntity extends AbstractEntity {

    /**
     * Codes stored in the measurements_format column, which the DAO writes and reads as plain
     * integers.
     */
    public static final Integer METRICS_MEASUREMENTS = 0;
    public static final Integer FOOTS_MEASUREMENTS = 1;
    /**
     * Codes stored in coordinates_format, numbered separately from the measurement codes, so 0
     * here means decimal while 0 above means metric.
     */
    public static final Integer DECIMAL_COORDINATES = 0;
    public static final Integer DEGREES_COORDINATES = 1;
    private static final long serialVersionUID = 6599103184546275363L;

    private String dateFormat;
    private Integer measurementFormat;
    private Integer coordinatesFormat;
    private boolean keepScreenOn;
    private String mapMode;
    private String mapApi;
    /**
     * Written to and read from the voice_frequency column.
     */
    private Integer voiceDelayMillis;
    private boolean saveEnergy;

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public Integer getMeasurementFormat() {
        return measurementFormat;
    }

    public void setMeasurementFormat(Integer measurementFormat) {
        this.measurementFormat = measurementFormat;
    }

    public Integer getCoordinatesFormat() {
        return coordinatesFormat;
    }

    public void setCoordinatesFormat(Integer coordinatesFormat) {
        this.coordinatesFormat = coordinatesFormat;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public String getMapMode() {
        return mapMode;
    }

    public void setMapMode(String mapMode) {
        this.mapMode = mapMode;
    }

    public String getMapApi() {
        return mapApi;
    }

    public void setMapApi(String mapApi) {
        this.mapApi = mapApi;
    }

    public Integer getVoiceDelayMillis() {
        return voiceDelayMillis;
    }

    public void setVoiceDelayMillis(Integer voiceDelayMillis) {
        this.voiceDelayMillis = voiceDelayMillis;
    }

    public boolean isSaveEnergy() {
        return saveEnergy;
    }

    public void setSaveEnergy(boolean saveEnergy) {
        this.saveEnergy = saveEnergy;
    }

    /**
     * Because it compares getClass, an instance of a subclass never equals an instance of this
     * class. Nullable fields count as equal when both are null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppCommonConfigEntity that = (AppCommonConfigEntity) o;

        if (keepScreenOn != that.keepScreenOn) return false;
        if (saveEnergy != that.saveEnergy) return false;
        if (dateFormat != null ? !dateFormat.equals(that.dateFormat) : that.dateFormat != null)
            return false;
        if (measurementFormat != null ? !measurementFormat.equals(that.measurementFormat) : that.measurementFormat != null)
            return false;
        if (coordinatesFormat != null ? !coordinatesFormat.equals(that.coordinatesFormat) : that.coordinatesFormat != null)
            return false;
        if (mapMode != null ? !mapMode.equals(that.mapMode) : that.mapMode != null) return false;
        if (mapApi != null ? !mapApi.equals(that.mapApi) : that.mapApi != null) return false;
        return !(voiceDelayMillis != null ? !voiceDelayMillis.equals(that.voiceDelayMillis) : that.voiceDelayMillis != null);

    }

    /**
     * Uses the same fields as equals, so equal objects hash alike. With every field null or false
     * each step yields 0. With only keepScreenOn true, the 1 added at that step is multiplied by
     * 31 four more times, giving 923521.
     */
    @Override
    public int hashCode() {
        int result = dateFormat != null ? dateFormat.hashCode() : 0;
        result = 31 * result + (measurementFormat != null ? measurementFormat.hashCode() : 0);
        result = 31 * result + (coordinatesFormat != null ? coordinatesFormat.hashCode() : 0);
        result = 31 * result + (keepScreenOn ? 1 : 0);
        result = 31 * result + (mapMode != null ? mapMode.hashCode() : 0);
        result = 31 * result + (mapApi != null ? mapApi.hashCode() : 0);
        result = 31 * result + (voiceDelayMillis != null ? voiceDelayMillis.hashCode() : 0);
        result = 31 * result + (saveEnergy ? 1 : 0);
        return result;
    }
}
