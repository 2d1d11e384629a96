// Stand-in for the lwkandroid ImagePicker library, which no registry here serves: pick mode.
package com.lwkandroid.imagepicker.data;

public enum ImagePickType {
    SINGLE, MULTI
}
