// Small stand-in for the PrettyDialog library's PrettyDialogCallback (libs.mjn.prettydialog), not the library.
package libs.mjn.prettydialog;

public interface PrettyDialogCallback {
    void onClick();
}
