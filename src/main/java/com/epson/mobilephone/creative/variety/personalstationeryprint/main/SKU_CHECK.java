/*
 * Classifies the device locale. isEAI is true for the US or Canada country codes; in that case
 * getSKU returns UF for French and US otherwise, and EJ everywhere else.
 */
package com.epson.mobilephone.creative.variety.personalstationeryprint.main;

import java.util.Locale;

public class SKU_CHECK {
    /**
     * The locale is read once, when the object is created.
     */
    private String country = Locale.getDefault().getCountry();
    private String language = Locale.getDefault().getLanguage();

    public String getSKU(){
        String sku;
        if(isEAI()){
            if(language.equals(Locale.FRENCH.getLanguage())) {
                sku = "UF";
            } else {
                sku = "US";
            }
        } else {
            sku = "EJ";
        }
        return sku;
    }
    public boolean isEAI(){
        boolean result = false;
        if(country.equals(Locale.US.getCountry()) || country.equals(Locale.CANADA.getCountry())){
            result = true;
        }
        return result;
    }
}
