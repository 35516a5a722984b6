// Stand-in for the Cosmic platform's attachment panel listener (kd.bos).
package kd.bos.form.control.events;

public interface UploadListener {

    default void upload(UploadEvent evt) {
    }

    default void afterUpload(UploadEvent evt) {
    }

    default void remove(UploadEvent evt) {
    }
}
