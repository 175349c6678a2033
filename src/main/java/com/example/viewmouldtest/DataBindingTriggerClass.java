/*
 * Declares an empty class with no fields or methods.
 */
package com.example.viewmouldtest;

@SuppressWarnings("unused")
public class DataBindingTriggerClass {
}
