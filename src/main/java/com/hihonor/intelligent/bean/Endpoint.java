/*
 * Bean tree that describes the calling endpoint. Endpoint carries the local time, locale, country
 * code, time zone and a Device. Device splits into Base, which holds identifiers, model, type,
 * versions and brand, and Presentation, which holds a developer option and a location. Values are
 * written through setters, and getters exist only on the path from Endpoint to Device to Base or
 * Presentation. A caller therefore either builds a nested object and passes it to a setter, or
 * reads the existing one and fills it. All nested classes are static, so each can be created
 * without an enclosing instance.
 */
package com.hihonor.intelligent.bean;

public class Endpoint {
    private String localTime;
    private Device device;
    private String locale;
    private String countryCode;
    private String timeZone;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public static class Device {
        /**
         * Declares no members, so an instance carries no data of its own.
         */
        public static class DeveloperOption {
        }

        private Base base;
        private Presentation presentation;

        public Base getBase() {
            return base;
        }

        public void setBase(Base base) {
            this.base = base;
        }

        public Presentation getPresentation() {
            return presentation;
        }

        public void setPresentation(Presentation presentation) {
            this.presentation = presentation;
        }

        public static class Presentation {
            private DeveloperOption developerOption;
            private Location location;

            public void setDeveloperOption(DeveloperOption developerOption) {
                this.developerOption = developerOption;
            }

            public void setLocation(Location location) {
                this.location = location;
            }

            /**
             * Declares no members either, so a Location instance carries no fields.
             */
            public static class Location {
            }
        }

        /**
         * Every Base field is a free-form string, and its setter stores the value without any
         * check.
         */
        public static class Base {
            private String deviceUuid;
            private String deviceId;
            private String deviceType;
            private String deviceModel;
            private String appVersion;
            private String sysVersion;
            private String brand;

            public void setDeviceUuid(String deviceUuid) {
                this.deviceUuid = deviceUuid;
            }

            public void setDeviceId(String deviceId) {
                this.deviceId = deviceId;
            }

            public void setDeviceType(String deviceType) {
                this.deviceType = deviceType;
            }

            public void setDeviceModel(String deviceModel) {
                this.deviceModel = deviceModel;
            }

            public void setAppVersion(String appVersion) {
                this.appVersion = appVersion;
            }

            public void setSysVersion(String sysVersion) {
                this.sysVersion = sysVersion;
            }

            public void setBrand(String brand) {
                this.brand = brand;
            }
        }
    }
}
