/*
 * Describes a course with its display texts, image links, a hash and its nested levels. It is
 * built either by Gson from JSON or by the name-only constructor with defaults. Two static lookups
 * scan a list of courses to turn a course id or a level id into a name. isBasicOrChild classifies
 * a course by its flag or by words in its name.
 */
package ru.peldavel.data.models;

import java.util.ArrayList;

import com.google.gson.annotations.SerializedName;

public class Course {
    /**
     * Linear scan by course id that returns the first match's name, or null when no course has
     * that id or the list is empty; a null list throws NullPointerException.
     */
    public static String getCourseName(int id, ArrayList<Course> data) {
        for (int a = 0; a < data.size(); a++) {
            if (data.get(a).getId() == id) {
                return data.get(a).getName();
            }
        }
        return null;
    }

    /**
     * Searches the levels of every course, skipping courses whose level list is null, and returns
     * the first level name with that id. Level ids are compared across all courses, so a duplicate
     * id resolves to the earliest course in list order; no match gives null.
     */
    public static String getLevelName(int id, ArrayList<Course> data) {
        for (int a = 0; a < data.size(); a++) {
            Course course = data.get(a);
            if(course.getLevels()!=null){
                for(int b = 0;b<course.getLevels().size();b++){
                    if(course.getLevels().get(b).getId()==id){
                        return course.getLevels().get(b).getName();
                    }
                }
            }
        }
        return null;
    }
    @SerializedName(value = "name")
    private String name;
    @SerializedName(value = "basic")
    private boolean basic;

    /**
     * Local placeholder course with id 0, empty strings instead of null and an empty level list,
     * so every getter except getName returns a non-null value.
     */
    public Course(String name) {
        this.id = 0;
        this.name = name;
        this.basic = false;
        this.description = "";
        this.color = "B8D8EB";
        this.image_url = "";
        this.background_image_url = "";
        this.saved_image_url = "";
        this.hash = "";
        this.levels = new ArrayList<>();
    }

    @SerializedName(value = "description")
    private String description;
    @SerializedName(value = "color")
    private String color;
    @SerializedName(value = "image_url")
    private String image_url;
    @SerializedName(value = "background_image_url")
    private String background_image_url;
    @SerializedName(value = "saved_image_url")
    private String saved_image_url;
    @SerializedName(value = "hash")
    private String hash;
    @SerializedName(value = "levels")
    private ArrayList<Level> levels;
    @SerializedName(value = "id")
    private int id = 0;
    public String getBackground_image_url() {
        return background_image_url;
    }

    public String getColor() {
        return color;
    }

    public String getDescription() {
        return description;
    }

    public String getHash() {
        return hash;
    }

    public int getId() {
        return id;
    }

    public String getImage_url() {
        return image_url;
    }

    public ArrayList<Level> getLevels() {
        return levels;
    }

    public String getName() {
        return name;
    }

    public String getSaved_image_url() {
        return saved_image_url;
    }

    public boolean isBasic() {
        return basic;
    }

    /**
     * True when basic, or when the name contains either of two Russian words, each checked in
     * upper, capitalized and lower case. Because || short-circuits, a null name throws only when
     * basic is false.
     */
    public boolean isBasicOrChild() {
        return basic||name.contains("ДЕТЕЙ")||name.contains("Детей")||name.contains("детей")||name.contains("Заикание")||name.contains("ЗАИКАНИЕ")||name.contains("заикание");
    }
}
