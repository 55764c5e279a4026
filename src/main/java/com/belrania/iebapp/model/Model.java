package com.belrania.iebapp.model;

/**
 * Base type of the list items that the presenters and list screens handle.
 */
public abstract class Model {
}
