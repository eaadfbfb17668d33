/*
 * Holds one category's ID, name and image URL, set once by the constructor and read back through
 * getters; with no setters, a changed category needs a new object.
 */
package com.evlator.Model;

/**
 * A product category: its ID, display name and image URL.
 */
public class CategoryModel {
    private String categoryId;
    private String categoryName;
    private String imagePath;

    public CategoryModel(String categoryId, String categoryName, String imagePath) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.imagePath = imagePath;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getImagePath() {
        return imagePath;
    }
}
