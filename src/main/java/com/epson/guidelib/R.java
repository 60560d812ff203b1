package com.epson.guidelib;

public final class R {
   private R() {
   }

   public static final class color {
      public static final int page_dot = 2131100499;

      private color() {
      }
   }

   public static final class drawable {
      public static final int close_screen = 2131230950;
      public static final int cycle01 = 2131230982;
      public static final int cycle02 = 2131230983;
      public static final int cycle03 = 2131230984;
      public static final int g_dialog_left_button_normal = 2131231047;
      public static final int g_dialog_left_button_press = 2131231048;
      public static final int g_dialog_left_button_selector = 2131231049;
      public static final int g_dialog_right_button_normal = 2131231050;
      public static final int g_dialog_right_button_press = 2131231051;
      public static final int g_dialog_right_button_selector = 2131231052;
      public static final int next_screen = 2131231241;
      public static final int rectangle = 2131231309;
      public static final int rectangle_left_button = 2131231310;
      public static final int rectangle_right_button = 2131231311;
      public static final int transparameter = 2131231381;

      private drawable() {
      }
   }

   public static final class id {
      public static final int cancel_btn = 2131296454;
      public static final int closeImage = 2131296515;
      public static final int guideViewPager = 2131296747;
      public static final int guideWebViewFrame = 2131296748;
      public static final int guideWebview = 2131296749;
      public static final int guide_dialog_buttons = 2131296750;
      public static final int guide_dialog_horizon_gray_line = 2131296751;
      public static final int guide_dialog_layout = 2131296752;
      public static final int guide_dialog_message = 2131296753;
      public static final int ok_button = 2131297050;
      public static final int pageDisplayViewGroup = 2131297105;
      public static final int pageDot1 = 2131297106;

      private id() {
      }
   }

   public static final class layout {
      public static final int activity_notice_guide = 2131492912;
      public static final int fragment_guide_webview = 2131493008;

      private layout() {
      }
   }

   public static final class string {
      public static final int g_close = 2131887014;
      public static final int g_review_notification = 2131887015;
      public static final int str_no = 2131887337;
      public static final int str_yes = 2131887444;

      private string() {
      }
   }

   public static final class style {
      public static final int Translucent = 2131952433;

      private style() {
      }
   }
}
