/*
 * Holds one print setting (media type, media size, layout or frame) as a list of choices with a
 * default and a current selection, and lets it pass through an Android Parcel. createOptionItem
 * turns a remote parameter into a key with key(), fetches the allowed values and the default from
 * an ERemoteComboOptionsResult, and the list constructor maps each value to an
 * EComboOptionItemChoice through EComboOptionItemChoice.valueOf. The default and the selection are
 * kept as indexes into the ChoiceArray list: the getters resolve those indexes, and selectChoice
 * moves the selected one. writeToParcel stores each choice by its parameter name, and the Parcel
 * constructor reads the same fields in the same order, rebuilding each choice through valueOf with
 * the item's key. The copy constructor gives the copy its own ChoiceArray, so a selection made on
 * one item does not move the other.
 */
package com.epson.sd.ecombocomponent;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.epson.sd.eremoteoperation.ERemoteCombo;
import com.epson.sd.eremoteoperation.ERemoteOperation;

import java.util.ArrayList;

/**
 * A class of options item model. This class has a particular option with
 * some ({@link EComboOptionItemChoice}).
 */
public class EComboOptionItem implements Parcelable {
    static int DefaultExceptionValue = -10000;
    /**
     * Key of option.
     */
    public enum EComboOptionItemKey {
        /**
         * Paper media type.
         */
        PrintMediaType(ERemoteOperation.ERemoteParam.print_media_type),

        /**
         * Paper media size.
         */
        PrintMediaSize(ERemoteOperation.ERemoteParam.print_media_size),

        /**
         * Print layout type.
         */
        PrintLayoutType(ERemoteOperation.ERemoteParam.layout),

        /**
         * Print frame type.
         */
        PrintFrameType(ERemoteOperation.ERemoteParam.frame),

        /**
         * Invalid key.
         */
        InvalidKey(ERemoteOperation.ERemoteParam.x_null),
        ;

        /**
         * The remote parameter that names this setting. key(ERemoteParam) below maps the same four
         * parameters back to these constants and turns any other parameter into InvalidKey.
         */
        ERemoteOperation.ERemoteParam param;

        EComboOptionItemKey(ERemoteOperation.ERemoteParam param) {
            this.param = param;
        }
    }

    /**
     * Choice type for {@link EComboOptionItem}.
     */
    public enum EComboOptionItemChoiceType {
        /**
         * An array of {@link EComboOptionItemChoice}
         */
        ChoiceArray,

        /**
         * Number range.
         */
        NumberRange,
    }

    /**
     * Selectable {@link EComboOptionItemChoice} objects and Selected index.
     */
    class ChoiceArray {
        /**
         * Choices in the order the option list supplied them. An entry is null when valueOf found
         * no constant for the key and parameter. Both index fields below point into this list.
         */
        ArrayList<EComboOptionItemChoice> choices = new ArrayList<>();
        /**
         * Index into choices of the current choice. selectChoice(int) keeps it within range, and
         * getSelectedChoice returns null if it is not.
         */
        int selectedChoice;
        /**
         * Index of the default choice. The list constructor leaves it at 0 when the default
         * parameter is not in the list.
         */
        int defaultChoice;

        public ChoiceArray() {
        }

        /**
         * Fills a new list with the same choice constants. The copy's list and indexes can then
         * change without touching the source, while the enum constants themselves are shared.
         */
        public ChoiceArray(ChoiceArray o) {
            for (EComboOptionItemChoice p :  o.choices){
                this.choices.add(p);
            }
            this.selectedChoice = o.selectedChoice;
            this.defaultChoice = o.defaultChoice;
        }

        /**
         * Equal when both indexes match and both lists hold the same entries in the same order.
         * Comparing with != is enough here because every element is an enum constant or null, so
         * identity is equality.
         */
        @Override
        public boolean equals(Object o){
            if (this == o)
                return true;
            if (!(o instanceof ChoiceArray))
                return false;
            ChoiceArray p = (ChoiceArray)o;
            if(this.selectedChoice != p.selectedChoice)
                return false;
            if(this.defaultChoice != p.defaultChoice)
                return false;
            if(this.choices.size() != p.choices.size())
                return false;

            for (int i=0;i<this.choices.size();i++) {
                if (this.choices.get(i) != p.choices.get(i))
                    return false;
            }
            return true;
        }
    }

    /**
     * The list of selectable choice in this option item.
     */
    public enum EComboOptionItemChoice {
        /**
         * Option - Stationery.
         */
        PrintMediaType_Stationery(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.stationery),

        /**
         * Option - Photographic high gloss.
         */
        PrintMediaType_PhotographicHighGloss(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.photographic_high_gloss),

        /**
         * Option - Photographic.
         */
        PrintMediaType_Photographic(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.photographic),

        /**
         * Option - Photographic semi-gloss.
         */
        PrintMediaType_PhotographicSemiGloss(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.photographic_semi_gloss),

        /**
         * Option - Photographic glossy.
         */
        PrintMediaType_PhotographicGlossy(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.photographic_glossy),

        /**
         * Option - Epson custom media type 44.
         */
        PrintMediaType_CustomMediaTypeEpson44(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_44),

        /**
         * Option - Photographic matte.
         */
        PrintMediaType_PhotographicMatte(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.photographic_matte),

        /**
         * Option - Stationery coated.
         */
        PrintMediaType_StationeryCoated(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.stationery_coated),

        /**
         * Option - Epson custom media type 2A.
         */
        PrintMediaType_CustomMediaTypeEpson2A(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_2a),

        /**
         * Option - Stationery inkjet.
         */
        PrintMediaType_StationeryInkjet(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.stationery_inkjet),

        /**
         * Option - Epson custom media type 1B.
         */
        PrintMediaType_CustomMediaTypeEpson1B(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_1b),

        /**
         * Option - Epson custom media type 02.
         */
        PrintMediaType_CustomMediaTypeEpson02(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_02),

        /**
         * Option - Epson custom media type 99.
         */
        PrintMediaType_CustomMediaTypeEpson99(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_99),

        /**
         * Option - Epson custom media type 19.
         */
        PrintMediaType_CustomMediaTypeEpson19(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_19),

        /**
         * Option - Epson custom media type 22.
         */
        PrintMediaType_CustomMediaTypeEpson22(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_22),

        /**
         * Option - Labels.
         */
        PrintMediaType_labels(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.labels),

        /**
         * Option - Envelope.
         */
        PrintMediaType_Envelope(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.envelope),

        /**
         * Option - Epson custom media type 47.
         */
        PrintMediaType_CustomMediaTypeEpson47(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_47),

        /**
         * Option - Epson custom media type 20.
         */
        PrintMediaType_CustomMediaTypeEpson20(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_20),

        /**
         * Option - Epson custom media type 39.
         */
        PrintMediaType_CustomMediaTypeEpson39(EComboOptionItemKey.PrintMediaType, ERemoteOperation.ERemoteParam.custom_media_type_epson_39),

        /**
         * Option - A4.
         */
        PrintMediaSize_A4(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.iso_a4_210x297mm),

        /**
         * Option - B5.
         */
        PrintMediaSize_B5(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.jis_b5_182x257mm),

        /**
         * Option - L size.
         */
        PrintMediaSize_L(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.oe_photo_l_3_5x5in),

        /**
         * Option - 2L size.
         */
        PrintMediaSize_2L(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_5x7_5x7in),

        /**
         * Option - Postcard size.
         */
        PrintMediaSize_Postcard(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.jpn_hagaki_100x148mm),

        /**
         * Option - KG size.
         */
        PrintMediaSize_KG(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_index_4x6_4x6in),

        /**
         * Option - 8x10in.
         */
        PrintMediaSize_8x10in(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_govt_letter_8x10in),

        /**
         * Option - Letter.
         */
        PrintMediaSize_Letter(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_letter_8_5x11in),

        /**
         * Option - Legal.
         */
        PrintMediaSize_Legal(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_legal_8_5x14in),

        /**
         * Option - A5.
         */
        PrintMediaSize_A5(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.iso_a5_148x210mm),

        /**
         * Option - 254x305mm.
         */
        PrintMediaSize_254x305mm(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.custom_4psize_254x305mm),

        /**
         * Option - A3.
         */
        PrintMediaSize_A3(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.iso_a3_297x420mm),

        /**
         * Option - US-B.
         */
        PrintMediaSize_US_B(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_ledger_11x17in),

        /**
         * Option - A6.
         */
        PrintMediaSize_A6(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.iso_a6_105x148mm),

        /**
         * Option - 120x235mm.
         */
        PrintMediaSize_120x235mm(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.jpn_chou3_120x235mm),

        /**
         * Option - 90x205mm.
         */
        PrintMediaSize_90x205mm(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.jpn_chou4_90x205mm),

        /**
         * Option - 120x176mm.
         */
        PrintMediaSize_120x176mm(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.custom_epson_18_120x176mm),

        /**
         * Option - 98x148mm.
         */
        PrintMediaSize_98x148mm(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.custom_epson_1A_98x148mm),

        /**
         * Option - 105x235mm.
         */
        PrintMediaSize_105x235mm(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.jpn_you4_105x235mm),

        /**
         * Option - 114x162mm.
         */
        PrintMediaSize_114x162mm(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.iso_c6_114x162mm),

        /**
         * Option - Card size.
         */
        PrintMediaSize_Cardsize(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.custom_cardsize_55x91mm),

        /**
         * Option - Credit card size.
         */
        PrintMediaSize_CreditCardsize(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.custom_creditcardsize_54x86mm),

        /**
         * Option - Hivision size.
         */
        PrintMediaSize_HivisionSize(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.custom_hivision_101_6x180_6mm),

        /**
         * Option - Envelope DL.
         */
        PrintMediaSize_EnvelopeDL(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.iso_dl_110x220mm),

        /**
         * Option - B6.
         */
        PrintMediaSize_B6(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.jis_b6_128x182mm),

        /**
         * Option - Executive.
         */
        PrintMediaSize_Executive(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_executive_7_25x10_5in),

        /**
         * Option - 8.5x13in.
         */
        PrintMediaSize_8_5x13in(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_foolscap_8_5x13in),

        /**
         * Option - Envelope 10.
         */
        PrintMediaSize_Envelope10(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_number_10_4_125x9_5in),

        /**
         * Option - 16K.
         */
        PrintMediaSize_16K(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.om_16k_195x270mm),

        /**
         * Option - HalfLetter.
         */
        PrintMediaSize_HalfLetter(EComboOptionItemKey.PrintMediaSize, ERemoteOperation.ERemoteParam.na_invoice_5_5x8_5in),

        /**
         * Option - Standard.
         */
        PrintLayoutType_standard(EComboOptionItemKey.PrintLayoutType, ERemoteOperation.ERemoteParam.standard),

        /**
         * Option - Borderless.
         */
        PrintLayoutType_borderless(EComboOptionItemKey.PrintLayoutType, ERemoteOperation.ERemoteParam.borderless),

        /**
         * Option - Upper half.
         */
        PrintLayoutType_upper_half(EComboOptionItemKey.PrintLayoutType, ERemoteOperation.ERemoteParam.upper_half),

        /**
         * Option - Lower half.
         */
        PrintLayoutType_lower_half(EComboOptionItemKey.PrintLayoutType, ERemoteOperation.ERemoteParam.lower_half),

        /**
         * Option - 3-up.
         */
        PrintLayoutType_3_up(EComboOptionItemKey.PrintLayoutType, ERemoteOperation.ERemoteParam._3_up),

        /**
         * Option - 4-up.
         */
        PrintLayoutType_4_up(EComboOptionItemKey.PrintLayoutType, ERemoteOperation.ERemoteParam._4_up),

        /**
         * Option - 9-up.
         */
        PrintLayoutType_9_up(EComboOptionItemKey.PrintLayoutType, ERemoteOperation.ERemoteParam._9_up),

        /**
         * Option - 16-up.
         */
        PrintLayoutType_16_up(EComboOptionItemKey.PrintLayoutType, ERemoteOperation.ERemoteParam._16_up),


        /**
         * Option - None(No frame).
         */
        PrintFrameType_none(EComboOptionItemKey.PrintFrameType, ERemoteOperation.ERemoteParam.none),

        /**
         * Option - Oval.
         */
        PrintFrameType_oval(EComboOptionItemKey.PrintFrameType, ERemoteOperation.ERemoteParam.oval),

        /**
         * Option - Oval with soft edge.
         */
        PrintFrameType_oval_soft_edge(EComboOptionItemKey.PrintFrameType, ERemoteOperation.ERemoteParam.oval_soft_edge),
        ;

        EComboOptionItemKey key;
        /**
         * The remote parameter this choice stands for. writeToParcel writes its name, and the
         * Parcel constructor maps that name back to a constant through valueOf.
         */
        ERemoteOperation.ERemoteParam param;

        EComboOptionItemChoice(EComboOptionItemKey key, ERemoteOperation.ERemoteParam param) {
            this.param = param;
        }


        /**
         * Returns the choice constant for a key and a parameter, or null. InvalidKey takes the
         * default branch and returns null. A parameter found in none of the tables, such as
         * x_null, reaches the break and returns null. A null key or param makes the switch throw
         * NullPointerException.
         */
        static EComboOptionItemChoice valueOf(EComboOptionItemKey key, ERemoteOperation.ERemoteParam param) {
            // An unmatched param falls through to the tables of the following keys.
            switch (key) {
                // Each inner switch returns as soon as its param matches, so a param that belongs
                // to this key's table never reaches the tables below it.
                case PrintMediaSize:
                    switch (param) {
                        case iso_a4_210x297mm:
                            return EComboOptionItemChoice.PrintMediaSize_A4;
                        case jis_b5_182x257mm:
                            return EComboOptionItemChoice.PrintMediaSize_B5;
                        case oe_photo_l_3_5x5in:
                            return EComboOptionItemChoice.PrintMediaSize_L;
                        case na_5x7_5x7in:
                            return EComboOptionItemChoice.PrintMediaSize_2L;
                        case jpn_hagaki_100x148mm:
                            return EComboOptionItemChoice.PrintMediaSize_Postcard;
                        case na_index_4x6_4x6in:
                            return EComboOptionItemChoice.PrintMediaSize_KG;
                        case na_govt_letter_8x10in:
                            return EComboOptionItemChoice.PrintMediaSize_8x10in;
                        case na_letter_8_5x11in:
                            return EComboOptionItemChoice.PrintMediaSize_Letter;
                        case na_legal_8_5x14in:
                            return EComboOptionItemChoice.PrintMediaSize_Legal;
                        case iso_a5_148x210mm:
                            return EComboOptionItemChoice.PrintMediaSize_A5;
                        case custom_4psize_254x305mm:
                            return EComboOptionItemChoice.PrintMediaSize_254x305mm;
                        case iso_a3_297x420mm:
                            return EComboOptionItemChoice.PrintMediaSize_A3;
                        case na_ledger_11x17in:
                            return EComboOptionItemChoice.PrintMediaSize_US_B;
                        case iso_a6_105x148mm:
                            return EComboOptionItemChoice.PrintMediaSize_A6;
                        case jpn_chou3_120x235mm:
                            return EComboOptionItemChoice.PrintMediaSize_120x235mm;
                        case jpn_chou4_90x205mm:
                            return EComboOptionItemChoice.PrintMediaSize_90x205mm;
                        case custom_epson_18_120x176mm:
                            return EComboOptionItemChoice.PrintMediaSize_120x176mm;
                        case custom_epson_1A_98x148mm:
                            return EComboOptionItemChoice.PrintMediaSize_98x148mm;
                        case jpn_you4_105x235mm:
                            return EComboOptionItemChoice.PrintMediaSize_105x235mm;
                        case iso_c6_114x162mm:
                            return EComboOptionItemChoice.PrintMediaSize_114x162mm;
                        case custom_cardsize_55x91mm:
                            return EComboOptionItemChoice.PrintMediaSize_Cardsize;
                        case custom_creditcardsize_54x86mm:
                            return EComboOptionItemChoice.PrintMediaSize_CreditCardsize;
                        case custom_hivision_101_6x180_6mm:
                            return EComboOptionItemChoice.PrintMediaSize_HivisionSize;
                        case iso_dl_110x220mm:
                            return EComboOptionItemChoice.PrintMediaSize_EnvelopeDL;
                        case jis_b6_128x182mm:
                            return EComboOptionItemChoice.PrintMediaSize_B6;
                        case na_executive_7_25x10_5in:
                            return EComboOptionItemChoice.PrintMediaSize_Executive;
                        case na_foolscap_8_5x13in:
                            return EComboOptionItemChoice.PrintMediaSize_8_5x13in;
                        case na_number_10_4_125x9_5in:
                            return EComboOptionItemChoice.PrintMediaSize_Envelope10;
                        case om_16k_195x270mm:
                            return EComboOptionItemChoice.PrintMediaSize_16K;
                        case na_invoice_5_5x8_5in:
                            return EComboOptionItemChoice.PrintMediaSize_HalfLetter;
                    }
                case PrintMediaType:
                    switch (param) {
                        case stationery:
                            return EComboOptionItemChoice.PrintMediaType_Stationery;
                        case photographic_high_gloss:
                            return EComboOptionItemChoice.PrintMediaType_PhotographicHighGloss;
                        case photographic:
                            return EComboOptionItemChoice.PrintMediaType_Photographic;
                        case photographic_semi_gloss:
                            return EComboOptionItemChoice.PrintMediaType_PhotographicSemiGloss;
                        case photographic_glossy:
                            return EComboOptionItemChoice.PrintMediaType_PhotographicGlossy;
                        case custom_media_type_epson_44:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson44;
                        case photographic_matte:
                            return EComboOptionItemChoice.PrintMediaType_PhotographicMatte;
                        case stationery_coated:
                            return EComboOptionItemChoice.PrintMediaType_StationeryCoated;
                        case custom_media_type_epson_2a:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson2A;
                        case stationery_inkjet:
                            return EComboOptionItemChoice.PrintMediaType_StationeryInkjet;
                        case custom_media_type_epson_1b:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson1B;
                        case custom_media_type_epson_02:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson02;
                        case custom_media_type_epson_99:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson99;
                        case custom_media_type_epson_19:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson19;
                        case custom_media_type_epson_22:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson22;
                        case labels:
                            return EComboOptionItemChoice.PrintMediaType_labels;
                        case envelope:
                            return EComboOptionItemChoice.PrintMediaType_Envelope;
                        case custom_media_type_epson_47:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson47;
                        case custom_media_type_epson_20:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson20;
                        case custom_media_type_epson_39:
                            return EComboOptionItemChoice.PrintMediaType_CustomMediaTypeEpson39;
                    }
                case PrintLayoutType:
                    switch (param) {
                        case standard:
                            return EComboOptionItemChoice.PrintLayoutType_standard;
                        case borderless:
                            return EComboOptionItemChoice.PrintLayoutType_borderless;
                        case upper_half:
                            return EComboOptionItemChoice.PrintLayoutType_upper_half;
                        case lower_half:
                            return EComboOptionItemChoice.PrintLayoutType_lower_half;
                        case _3_up:
                            return EComboOptionItemChoice.PrintLayoutType_3_up;
                        case _4_up:
                            return EComboOptionItemChoice.PrintLayoutType_4_up;
                        case _9_up:
                            return EComboOptionItemChoice.PrintLayoutType_9_up;
                        case _16_up:
                            return EComboOptionItemChoice.PrintLayoutType_16_up;
                    }
                case PrintFrameType:
                    switch (param) {
                        case none:
                            return EComboOptionItemChoice.PrintFrameType_none;
                        case oval:
                            return EComboOptionItemChoice.PrintFrameType_oval;
                        case oval_soft_edge:
                            return EComboOptionItemChoice.PrintFrameType_oval_soft_edge;
                    }
                    // Reached only when the frame table has no match either; the method then
                    // returns null below.
                    break ;
                default:
                    return null;
            }
            return null;
        }
    }



    // instance member
    EComboOptionItemKey key;
    /**
     * The list constructor sets this to ChoiceArray. writeToParcel, the Parcel constructor and the
     * copy constructor read, write or copy choiceArray only for that type.
     */
    EComboOptionItemChoiceType choiceType;
    /**
     * The list constructor sets this to true only when it got more than one choice. The Parcel and
     * copy paths carry the value over unchanged.
     */
    boolean enabled;
    /**
     * The list constructor leaves this at false. It is carried through the Parcel and copy paths
     * and compared by equals.
     */
    boolean isLocalOption;
    /**
     * Choices plus the selected and default indexes. It is null unless choiceType is ChoiceArray,
     * because only that type builds, reads or copies it.
     */
    ChoiceArray choiceArray;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name() gives the declared constant name, which the reader turns back with Enum.valueOf.
        // The enum constant names therefore form part of the parcel layout.
        dest.writeString(this.key.name());
        dest.writeString(this.choiceType.name());
        dest.writeInt((this.enabled)?1:0);
        dest.writeInt((this.isLocalOption)?1:0);
        // Nothing more is written for NumberRange. This matches the reader, which leaves
        // choiceArray null for that type.
        if(this.choiceType == EComboOptionItemChoiceType.ChoiceArray){
            dest.writeInt(this.choiceArray.choices.size());
            for (EComboOptionItemChoice e: this.choiceArray.choices) {
                // A null entry is written as the name of x_null so the written count still
                // matches. Reading it back, valueOf finds x_null in no table and yields null
                // again, so null entries survive the round trip.
                dest.writeString((e == null) ? ERemoteOperation.ERemoteParam.x_null.name() : e.param.name());
            }
            dest.writeInt(this.choiceArray.selectedChoice);
            dest.writeInt(this.choiceArray.defaultChoice);
        }
    }

    /**
     * Android reads this static field to rebuild items from a Parcel. createFromParcel hands the
     * parcel to the reading constructor below.
     */
    public static final Creator<EComboOptionItem> CREATOR = new Creator<EComboOptionItem>() {
        @Override
        public EComboOptionItem createFromParcel(Parcel source) {
            return new EComboOptionItem(source);
        }

        @Override
        public EComboOptionItem[] newArray(int size) {
            return new EComboOptionItem[size];
        }
    };

    /**
     * Reads the fields in the order writeToParcel wrote them. Enum.valueOf throws
     * IllegalArgumentException for a string that names no constant of that enum, and
     * NullPointerException for a null string.
     */
    EComboOptionItem(Parcel in) {
        this.key = EComboOptionItemKey.valueOf(in.readString());
        this.choiceType = EComboOptionItemChoiceType.valueOf(in.readString());
        // Only 1 reads as true, which matches the 1 or 0 that writeToParcel writes for each flag.
        this.enabled = (in.readInt()==1);
        this.isLocalOption =(in.readInt() == 1);
        if(this.choiceType == EComboOptionItemChoiceType.ChoiceArray){
            // A fresh ChoiceArray starts with an empty list, so choices are appended in the
            // written order and the indexes read afterwards keep their meaning.
            this.choiceArray = new ChoiceArray();
            int num = in.readInt();
            for (int i=0;i<num;i++){
                ERemoteOperation.ERemoteParam param = ERemoteOperation.ERemoteParam.valueOf(in.readString());
                // valueOf uses the key read at the start. The key must therefore be read before
                // the choices, or every entry would map against the wrong table.
                this.choiceArray.choices.add(EComboOptionItemChoice.valueOf(this.key,param));
            }
            // Both indexes are taken as written, with no range check. getSelectedChoice and
            // getDefaultChoice return null if an index falls outside the list.
            this.choiceArray.selectedChoice = in.readInt();
            this.choiceArray.defaultChoice = in.readInt();
        }
    }

    /**
     * Create object with base optionList.
     * @param k Key of option.
     * @param choiceList List of ERemote.
     * @param defaultChoice Default choice.
     */
    EComboOptionItem(EComboOptionItemKey k, ArrayList<ERemoteOperation.ERemoteParam> choiceList, ERemoteOperation.ERemoteParam defaultChoice) {
        key = k;
        choiceType = EComboOptionItemChoiceType.ChoiceArray;
        choiceArray = new ChoiceArray();
        // Stays 0 when the default parameter is not in the list. If the default occurs more than
        // once, the last occurrence wins, because each match overwrites the index. Example: [A4,
        // Letter, L] with default Letter gives index 1; with default A3 it gives 0.
        choiceArray.defaultChoice = 0;
        for (ERemoteOperation.ERemoteParam c: choiceList) {
            // The mapping uses this item's key, so with InvalidKey every entry becomes null. A
            // null parameter in the list throws NullPointerException in valueOf's switch.
            choiceArray.choices.add(EComboOptionItemChoice.valueOf(k, c));
            if(c == defaultChoice) {
                // default option found.
                choiceArray.defaultChoice = choiceArray.choices.size()-1;
            }
        }
        // The selection starts at the default, so a newly built item reports the same choice from
        // getSelectedChoice and getDefaultChoice.
        choiceArray.selectedChoice = choiceArray.defaultChoice;
        // Example: a list of three sizes gives enabled true, while a list of one value or an empty
        // list gives false.
        if (choiceList.size()>1) {
            enabled = true;
        } else {
            enabled = false;
        }
    }

    /**
     * Create object by clone of instance.
     * @param o Instance of EComboOptionItem.
     */
    EComboOptionItem(EComboOptionItem o) {
        this.key = o.key;
        this.choiceType = o.choiceType;
        this.enabled = o.enabled;
        this.isLocalOption = o.isLocalOption;
        // A new ChoiceArray is made so that selectChoice on the copy leaves the source's index
        // alone. For NumberRange, choiceArray stays null, as it is in the source.
        if (this.choiceType == EComboOptionItem.EComboOptionItemChoiceType.ChoiceArray) {
            this.choiceArray = new ChoiceArray(o.choiceArray);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof EComboOptionItem))
            return false;
        EComboOptionItem p = (EComboOptionItem)o;
        if(this.key != p.key)
            return false;
        if(this.choiceType != p.choiceType)
            return false;
        if(this.isLocalOption != p.isLocalOption)
            return false;
        return this.choiceArray.equals(p.choiceArray);
    }

    /**
     * Get the key of this option.
     * @return Key of option.
     */
    public EComboOptionItemKey getKey() {
       return  key;
    }

    /**
     * Check whether this option is enabled.
     * @return True if enabled.
     */
    public boolean isEnabled() {
        return  enabled;
    }

    /**
     * Get the choice type of this option.
     * @return Type of choice.
     */
    public EComboOptionItemChoiceType getChoiceType() {
        return  choiceType;
    }

    /**
     * Get option items.
     *
     * @return The list of selectable choices.
     */
    public ArrayList<EComboOptionItemChoice> getSelectableChoices() {
        try {
            // Returns the item's own list, not a copy. Adding or removing entries through it
            // changes this item and shifts what the selected and default indexes point at.
            return  choiceArray.choices;
        } catch (IndexOutOfBoundsException e) {
            return (null);
        }
    }

    /**
     * Get default option.
     *
     * @return The default choice, or null if the default index is out of range.
     */
    public EComboOptionItemChoice getDefaultChoice() {
        try {
            // A null result can come from an index outside 0..size-1, caught below, or from a null
            // entry that valueOf produced for an unmapped parameter. Callers cannot tell the two
            // apart.
            return  choiceArray.choices.get(choiceArray.defaultChoice);
        } catch (IndexOutOfBoundsException e) {
            return (null);
        }
    }

    /**
     * Get default option position.
     *
     * @return The default index.
     */
    public int getDefaultChoicePos() {
        // Returns the raw index with no check. For an item built from an empty list it is 0 even
        // though no entry exists.
        return  choiceArray.defaultChoice;
    }

    /**
     * Get selected option.
     *
     * @return The selected choice, or null if the selected index is out of range.
     */
    public EComboOptionItemChoice getSelectedChoice() {
        try {
            // As with the default, null here means either an out-of-range index or a null entry in
            // the list.
            return  choiceArray.choices.get(choiceArray.selectedChoice);
        } catch (IndexOutOfBoundsException e) {
            return (null);
        }
    }

    /**
     * Select option choice by object.
     * @param choice Option choice.
     */
    public void selectChoice(EComboOptionItemChoice choice) {
        // Scans in list order and stops at the first entry that is the same constant; pos then
        // holds that entry's index. If nothing matches, the selection is left as it was. Passing
        // null selects the first null entry, if there is one.
        int pos = 0;
        for (EComboOptionItemChoice c: choiceArray.choices) {
            if ( c == choice ) {
                choiceArray.selectedChoice = pos ;
                break;
            }
            pos++;
        }
    }

    /**
     * Select option choice by index.
     * @param pos Index of selectable option list.
     */
    public void selectChoice(int pos) {
        // Any index outside 0..size-1 is ignored. With three choices, 2 is accepted, while 3 or -1
        // leaves the selection unchanged.
        if ( 0 <= pos && pos < choiceArray.choices.size() ) {
            choiceArray.selectedChoice = pos ;
        }
    }


    /**
     * Maps one of the four setting parameters to its key. Any other parameter is logged and yields
     * InvalidKey. A null p throws NullPointerException at the switch.
     */
    static EComboOptionItemKey key(ERemoteOperation.ERemoteParam p) {
        EComboOptionItemKey k = EComboOptionItemKey.InvalidKey;
        switch (p) {
            case print_media_type:
                k = EComboOptionItemKey.PrintMediaType;
                break;
            case print_media_size:
                k = EComboOptionItemKey.PrintMediaSize;
                break;
            case layout:
                k = EComboOptionItemKey.PrintLayoutType;
                break;
            case frame:
                k = EComboOptionItemKey.PrintFrameType;
                break;
            default :
                Log.i("EComboOptionItemKey","InvalidKey");
                break;
        }
        return k;
    }

    /**
     * Fetches the allowed values and the default for p from the options result and builds an item
     * from them. If key() does not recognise p, the item gets InvalidKey and, through valueOf's
     * default branch, a null entry for each value.
     */
    static EComboOptionItem createOptionItem(ERemoteOperation.ERemoteParam p, ERemoteCombo.ERemoteComboOptionsResult options) {
        ArrayList<ERemoteOperation.ERemoteParam> l = options.parameter_options(p);
        ERemoteOperation.ERemoteParam d = options.parameter_default(p);
        return new EComboOptionItem(key(p), l, d);
    }


}
