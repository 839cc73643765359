package uk.co.raldarel.hametv;

public final class R {
  private R() {}

  public static final class color {
    public static int hame_accent = 0x7f03000b;
    public static int hame_background = 0x7f03000c;
    public static int hame_catchup = 0x7f03000d;
    public static int hame_chip_text = 0x7f03000e;
    public static int hame_focus = 0x7f03000f;
    public static int hame_focusable_text = 0x7f030010;
    public static int hame_glow = 0x7f030011;
    public static int hame_hero_art = 0x7f030012;
    public static int hame_hero_fade = 0x7f030013;
    public static int hame_new = 0x7f030014;
    public static int hame_now = 0x7f030015;
    public static int hame_on_accent = 0x7f030016;
    public static int hame_on_catchup = 0x7f030017;
    public static int hame_on_new = 0x7f030018;
    public static int hame_on_now = 0x7f030019;
    public static int hame_qr_dark = 0x7f03001a;
    public static int hame_qr_light = 0x7f03001b;
    public static int hame_rail = 0x7f03001c;
    public static int hame_rail_item = 0x7f03001d;
    public static int hame_rail_item_text = 0x7f03001e;
    public static int hame_rail_selected = 0x7f03001f;
    public static int hame_rail_text = 0x7f030020;
    public static int hame_shade = 0x7f030021;
    public static int hame_surface = 0x7f030022;
    public static int hame_text = 0x7f030023;
    public static int hame_text_disabled = 0x7f030024;
    public static int hame_text_muted = 0x7f030025;
    public static int hame_video_background = 0x7f030026;

    private color() {}
  }

  public static final class drawable {
    public static int banner = 0x7f050000;
    public static int hame_cell_bg = 0x7f050052;
    public static int hame_chip_bg = 0x7f050053;
    public static int hame_focusable_bg = 0x7f050054;
    public static int hame_hero_art = 0x7f050055;
    public static int hame_mark = 0x7f050056;
    public static int hame_poster_bg = 0x7f050057;
    public static int hame_primary_bg = 0x7f050058;
    public static int hame_rail_item = 0x7f050059;

    private drawable() {}
  }

  public static final class mipmap {
    public static int ic_launcher = 0x7f0a0000;

    private mipmap() {}
  }

  public static final class style {
    public static int AppTheme = 0x7f0d0000;

    private style() {}
  }

  public static final class xml {
    public static int file_paths = 0x7f0f0000;

    private xml() {}
  }
}
