/*
 * Turns the ad server's JSON answer into an AdagogoAdResponse. parseAdResponse walks the ads array
 * and reads each ad's fields through array and string, which turn a missing field into an empty
 * array or null. It passes the actions array to parseActions and builds an HTML or a text ad from
 * whichever creative field is present. Everything is static, and no state is kept between calls.
 */
package com.obdaro.android.mln.ads.adagogo;

import com.obdaro.android.mln.ads.adagogo.cta.AdagogoCallToActionType;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the Adagogo ad server's answer, a JSON object:
 * <pre>
 * {"ads": [{"id": "11", "company": "...", "type": "4", "mode": 2, "position": 1,
 *           "html": "&lt;html&gt;..."                     (an HTML ad), or
 *           "text": {"title": "...", "text": "..."}   (a text ad),
 *           "actions": [{"type": 2, "value": "555-0100"},
 *                       {"type": 4, "places": [{"title": "...", "address": "...",
 *                                               "lat": 40.1, "lng": -75.2}]}]}]}
 * </pre>
 * type is an AdagogoAdType id, mode a display mode of AdagogoAd, an action's type the value of
 * an AdagogoCallToActionType. Actions of unknown types and ads with no creative are left out.
 */
public class AdagogoAdParser {

    private AdagogoAdParser() {
    }

    public static AdagogoAdResponse parseAdResponse(InputStream is) throws IOException {
        // Malformed JSON, or a root that is not an object, throws Gson's unchecked exceptions
        // rather than IOException.
        JsonObject root = JsonParser.parseReader(new InputStreamReader(is, "UTF-8")).getAsJsonObject();
        List<AdagogoAd> ads = new ArrayList<AdagogoAd>();
        for (JsonElement element : array(root, "ads")) {
            JsonObject ad = element.getAsJsonObject();
            String id = string(ad, "id");
            String company = string(ad, "company");
            // An unknown or missing type id gives a null type, but the ad is still kept.
            AdagogoAdType type = AdagogoAdType.fromId(string(ad, "type"));
            // Without mode or position, the ad gets NO_CTA_MODE and row 1.
            int mode = ad.has("mode") ? ad.get("mode").getAsInt() : AdagogoAd.NO_CTA_MODE;
            int position = ad.has("position") ? ad.get("position").getAsInt() : 1;
            List<CallToActionDefinition> actions = parseActions(array(ad, "actions"));
            // html wins when both creatives are present. An ad with neither is dropped, even
            // though its actions were already parsed.
            if (ad.has("html")) {
                ads.add(new HTMLAdagogoAd(id, company, type, mode, actions,
                        new HTMLAdCreative(position, string(ad, "html"))));
            } else if (ad.has("text")) {
                JsonObject text = ad.getAsJsonObject("text");
                ads.add(new TextAdagogoAd(id, company, type, mode, actions,
                        new TextAdCreative(position, string(text, "title"), string(text, "text"))));
            }
        }
        return new AdagogoAdResponse(ads);
    }

    private static List<CallToActionDefinition> parseActions(JsonArray array) {
        List<CallToActionDefinition> actions = new ArrayList<CallToActionDefinition>();
        for (JsonElement element : array) {
            JsonObject action = element.getAsJsonObject();
            // A type value that no AdagogoCallToActionType has, such as 99, makes ctaType return
            // null, and the action is skipped.
            AdagogoCallToActionType type = ctaType(action.get("type").getAsInt());
            if (type == null) {
                continue;
            }
            List<ComplexDisplayable> places = new ArrayList<ComplexDisplayable>();
            // Only actions that carry places fill this list; for the others, the missing array
            // yields an empty list.
            for (JsonElement placeElement : array(action, "places")) {
                JsonObject place = placeElement.getAsJsonObject();
                places.add(new ComplexDisplayable(string(place, "title"), string(place, "address"),
                        place.get("lat").getAsDouble(), place.get("lng").getAsDouble()));
            }
            actions.add(new CallToActionDefinition(type, string(action, "value"), places));
        }
        return actions;
    }

    private static AdagogoCallToActionType ctaType(int value) {
        for (AdagogoCallToActionType type : AdagogoCallToActionType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * A missing array reads as empty, so the loops over it run zero times.
     */
    private static JsonArray array(JsonObject object, String name) {
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * Missing and JSON-null fields both give null. A number comes back as its text, so "id": 11
     * reads as "11".
     */
    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
