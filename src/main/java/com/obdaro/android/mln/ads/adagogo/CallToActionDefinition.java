package com.obdaro.android.mln.ads.adagogo;

import com.obdaro.android.mln.ads.adagogo.cta.AdagogoCallToActionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One action an ad offers: its type and its value (a phone number, an address, a URL ...); a map
 * action carries its places instead.
 */
public class CallToActionDefinition implements Serializable {
    private static final long serialVersionUID = 1L;

    private final AdagogoCallToActionType type;
    private final String value;
    /**
     * ArrayList keeps the field serializable. The copy separates it from the caller's list, and it
     * is empty for actions without places.
     */
    private final ArrayList<ComplexDisplayable> complexDisplayables;

    public CallToActionDefinition(AdagogoCallToActionType type, String value,
            List<ComplexDisplayable> complexDisplayables) {
        this.type = type;
        // May be null; the parser gives null when the field is absent.
        this.value = value;
        this.complexDisplayables = new ArrayList<ComplexDisplayable>(complexDisplayables);
    }

    public AdagogoCallToActionType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public List<ComplexDisplayable> getComplexDisplayables() {
        // Returns the object's own list; changes made through it stick.
        return complexDisplayables;
    }
}
