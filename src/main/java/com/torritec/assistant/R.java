package com.torritec.assistant;

/**
 * Wrapper class for the generated R.java files which contain application resource references.
 */
public final class R {
  private R() {
      // private constructor to prevent instantiation
  }

  public static final class color {
    public static int black = 2131034145;

    public static int ic_launcher_background = 2131034177;

    public static int ic_launcher_foreground = 2131034178;

    public static int purple_200 = 2131034201;

    public static int purple_500 = 2131034202;

    public static int purple_700 = 2131034203;

    public static int teal_200 = 2131034216;

    public static int teal_700 = 2131034217;

    public static int white = 2131034222;

    private color() {
        // private constructor to prevent instantiation
    }
  }

  public static final class drawable {
    public static int contact_developer = 2131165290;

    public static int ic_launcher = 2131165299;

    public static int ic_launcher_foreground = 2131165300;

    public static int ic_notification = 2131165301;

    private drawable() {
        // private constructor to prevent instantiation
    }
  }

  public static final class mipmap {
    public static int ic_launcher_round = 2131492864;

    private mipmap() {
        // private constructor to prevent instantiation
    }
  }

  public static final class string {
    public static int app_name = 2131558428;

    private string() {
        // private constructor to prevent instantiation
    }
  }

  public static final class style {
    public static int Theme_TorritecAssistant = 2131624205;

    private style() {
        // private constructor to prevent instantiation
    }
  }

  public static final class xml {
    public static int backup_rules = 2131755008;

    public static int data_extraction_rules = 2131755009;

    public static int file_paths = 2131755010;

    public static int network_security_config = 2131755011;

    private xml() {
        // private constructor to prevent instantiation
    }
  }
}
