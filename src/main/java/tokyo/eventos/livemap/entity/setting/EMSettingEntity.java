/*
 * Gson target for the settings answer, nesting data, then general and map, then initial with the
 * style, with one static class per JSON object. A key missing from the answer leaves its field
 * null or false, so callers reading down the chain must check each level.
 */
package tokyo.eventos.livemap.entity.setting;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * The live map's settings: general switches and the map's initial style.
 */
public class EMSettingEntity {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private General general;
        private Map map;

        public General getGeneral() {
            return general;
        }

        public Map getMap() {
            return map;
        }
    }

    public static class General {
        /**
         * Maps the snake_case key onto this field; without it Gson would look for enableFavorite
         * and leave the flag false.
         */
        @SerializedName("enable_favorite")
        private boolean enableFavorite;

        public boolean isEnableFavorite() {
            return enableFavorite;
        }
    }

    /**
     * Inside EMSettingEntity this nested Map hides java.util.Map.
     */
    public static class Map {
        private Initial initial;

        public Initial getInitial() {
            return initial;
        }
    }

    public static class Initial {
        /**
         * The map style JSON, passed through as it came.
         */
        private JsonElement style;

        public JsonElement getStyle() {
            return style;
        }
    }
}
