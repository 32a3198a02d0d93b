/* Small working replacement for the uCrop crop screen: only the members this app calls. */
package crop;

import android.os.Bundle;

/** Extra options of a crop request, put into the crop intent's extras. */
public final class CropOptions {
    public final int kind;
    public final Bundle optionsBundle = new Bundle();

    public CropOptions(int kind) {
        this.kind = kind;
    }
}
