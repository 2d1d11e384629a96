/*
 * Holds shared string keys, two enums and a list of parameter kinds. ACEGender and
 * ACEMaritalStatus each pair a text name with an integer code and print themselves as a small JSON
 * object. ACEParamsType is a bare list of names with no data attached.
 */
package com.cyvirio.ace.common.config;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전역적으로 사용될 상수.
 */
public final class ACEPublicStaticConfig {
    public final static String ACEConstantCallbackKey_Response = "response";
    public final static String ACEConstantCallbackKey_Message = "message";
    public final static String ACEConstantCallbackKey_Success = "success";
    public final static String ACEConstantCallbackKey_Failed = "fail";
    public final static String ACEConstantCallbackKey_Result = "result";
    public final static String ACEConstantCallbackKey_Result_Code = "code";
    public final static String ACEConstantCallbackEnumKeyForACEofAPI_GET_URL_STRING = "get_url_string";
    public final static String INTERFACE_ACSDK_NAME = "ace_and_interface";

    public final static String INTERFACE_NAME = "_AceTM";

    /**
     * SOURCE retention drops the annotation from compiled classes, but DEFAULT_INT is still a
     * compile-time constant that code can read as ACEReservedConstants.DEFAULT_INT.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ACEReservedConstants {
        int DEFAULT_INT = 0;
    }

    /**
     * 성별표현을 위한 이넘.
     */
    public enum ACEGender {
        /**
         * Unknown has an empty name and value 0, so an unset gender still prints as
         * {"name":"","value":0}.
         */
        Unknown("", 0),
        Man("man", 1),
        Woman("woman", 2);


        ACEGender(String name, Integer value) {
            this.name = name;
            this.value = value;
        }

        private String name;


        /**
         * 이름을 돌려받는다.
         */
        public String getName() {
            return name;
        }


        private Integer value;

        /**
         * 값을 돌려받는다.
         */
        public Integer getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Puts getName() under "name" and getValue() under "value", so Woman prints as a JSON
            // object with "woman" and 2.
            JSONObject temp = new JSONObject();
            try {
                temp.put("name", getName());
                temp.put("value", getValue());
            } catch (JSONException e) {
                // If put fails, the stack trace is printed and the partly filled object is still
                // returned, so toString does not throw.
                e.printStackTrace();
            }
            return temp.toString();
        }
    }


    /**
     * 결혼상태표현을 위한 이넘.
     */
    public enum ACEMaritalStatus {
        /**
         * Follows the same layout as ACEGender: Unknown is "" with 0, and the real states use
         * codes 1 and 2.
         */
        Unknown("", 0),
        Married("married", 1),
        Single("single", 2);


        ACEMaritalStatus(String name, Integer value) {
            this.name = name;
            this.value = value;
        }

        private String name;


        /**
         * 이름을 돌려받는다.
         */
        public String getName() {
            return name;
        }


        private Integer value;

        /**
         * 값을 돌려받는다.
         */
        public Integer getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Builds the JSON the same way as ACEGender.toString, so Single prints with name
            // "single" and value 2.
            JSONObject temp = new JSONObject();
            try {
                temp.put("name", getName());
                temp.put("value", getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return temp.toString();
        }
    }


    /**
     * Holds no fields; None is an ordinary member alongside the other kinds.
     */
    public enum ACEParamsType {
        AddInCart,
        DeleteInCart,
        TrackLinkEvent,
        TrackTelEvent,
        TrackEvent,
        AppearProduct,
        BuyCancel,
        BuyDone,
        Leave,
        Login,
        Join,
        Search,
        None,
    }


}
