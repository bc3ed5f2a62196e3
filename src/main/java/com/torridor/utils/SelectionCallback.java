/*
 * Reports an item selected or deselected, by position and index.
 */
package com.torridor.utils;

public interface SelectionCallback {

    void onItemSelected(int position, int index);

    void onItemDeSelected(int position, int index);
}
