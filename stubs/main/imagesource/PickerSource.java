/* Small working replacement for the image picker library: only the members this app calls. */
package imagesource;

public enum PickerSource {
    GALLERY
}
