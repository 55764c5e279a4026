package com.belrania.Utility;

public class enums {

    public enum MessageType {
        Positive,
        Negative
    }
}
