/*
 * Small replacement for GalleryFinal's ThemeConfig: the picker is the system's, so the default theme is the
 * only one.
 */
package cn.finalteam.galleryfinal;

public class ThemeConfig {

    public static final ThemeConfig DEFAULT = new ThemeConfig();
}
