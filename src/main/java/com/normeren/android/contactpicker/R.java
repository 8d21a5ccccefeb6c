package com.normeren.android.contactpicker;

public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f020099;
    }
    public static final class id {
        public static final int display_name=0x7f090086;
        public static final int fragment_container=0x7f090049;
        public static final int label=0x7f090094;
        public static final int linearLayout1=0x7f090093;
        public static final int phone_number=0x7f090095;
    }
    public static final class layout {
        public static final int activity_contacts=0x7f030015;
        public static final int fragment_contact_detail=0x7f030023;
        public static final int fragment_contacts_list=0x7f030024;
        public static final int list_item_contacts=0x7f030028;
        public static final int list_item_phone_number=0x7f030029;
        public static final int main=0x7f03002a;
    }
    public static final class string {
        public static final int app_name=0x7f0c001d;
        public static final int hello=0x7f0c0048;
        public static final int label_search=0x7f0c004c;
    }
    public static final class style {
        public static final int ListItem=0x7f0d0007;
    }
}
