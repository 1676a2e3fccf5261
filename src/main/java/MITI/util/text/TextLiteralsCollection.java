package MITI.util.text;

import java.util.ArrayList;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

//==============================================================================
/** The text literals of one document, localized from a properties bundle. */
public abstract class TextLiteralsCollection {

  protected abstract String getDocumentId();

  protected abstract ArrayList<TextLiteral> listAllTextLiterals();

//------------------------------------------------------------------------------

  /**
   * Replaces each literal's text, keyed by its name, from the bundle named
   * after getDocumentId() in this collection's package; without such a bundle
   * the default texts stay.
   */
  protected void loadLocalizations() {
    ResourceBundle bundle;
    try {
      // getClass() is the subclass at run time. For SFCM the bundle is
      // MITI.messages.SfCommon.SfCommon in the default locale.
      bundle = ResourceBundle.getBundle(getClass().getPackageName() + "." + getDocumentId());
    } catch (MissingResourceException e) {
      // A missing bundle is not an error.
      return;
    }
    for (TextLiteral literal : listAllTextLiterals()) {
      // Names absent from the bundle keep their current text.
      if (bundle.containsKey(literal.getName())) {
        literal.setText(bundle.getString(literal.getName()));
      }
    }
  }

//------------------------------------------------------------------------------
}
//==============================================================================
