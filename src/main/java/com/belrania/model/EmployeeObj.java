/*
 * Holds one contact's name, designation, mobile number and image path, all fixed at construction.
 * The selection flag is the only state that can change after the object is built.
 */
package com.belrania.model;

/**
 * A contact of the group-SMS list. checked is the row's selection.
 */
public class EmployeeObj {
    private final String employeeName;
    private final String employeeDesignation;
    private final String employeeMobileNumber;
    private final String imagePath;
    /**
     * Defaults to false, so a new contact starts unselected; setChecked is the only way to change
     * it.
     */
    private boolean checked;

    public EmployeeObj(String employeeName, String employeeDesignation, String employeeMobileNumber, String imagePath) {
        this.employeeName = employeeName;
        this.employeeDesignation = employeeDesignation;
        this.employeeMobileNumber = employeeMobileNumber;
        this.imagePath = imagePath;
    }

    public String getEmployeeName() {
        return employeeName;
    }

    public String getEmployeeDesignation() {
        return employeeDesignation;
    }

    public String getEmployeeMobileNumber() {
        return employeeMobileNumber;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
