/*
 * Holds one meditation record: an id, media and image urls, texts for name, description, course
 * name, course level and finish text, and three ints mode, theme and ispayed. Unlike the Gson
 * models it has no serialized names. The constructor sets all eleven values, and getters are the
 * only access.
 */
package ru.peldavel.data.models;

public class SavedMeditationModel {
    private int id;

    /**
     * Arguments are taken by position, so swapping two of the same type, such as name and
     * description or mode and theme, still compiles.
     */
    public SavedMeditationModel(int id, String url, String image_url, String name, String description, String coursename, String courselevel, String finish_text, int mode, int theme, int ispayed) {
        this.id = id;
        this.url = url;
        this.image_url = image_url;
        this.name = name;
        this.description = description;
        this.coursename = coursename;
        this.courselevel = courselevel;
        this.finish_text = finish_text;
        this.mode = mode;
        this.theme = theme;
        this.ispayed = ispayed;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getCoursename() {
        return coursename;
    }

    public String getCourselevel() {
        return courselevel;
    }

    public String getFinish_text() {
        return finish_text;
    }

    public int getMode() {
        return mode;
    }

    public int getTheme() {
        return theme;
    }

    public int getIspayed() {
        return ispayed;
    }

    private String url;
    private String image_url;
    private String name;
    private String description;
    private String coursename;
    private String courselevel;
    private String finish_text;
    private int mode;
    private int theme;
    /**
     * ispayed is an int rather than a boolean, and this class does not restrict its range.
     */
    private int ispayed;
}
