package tokyo.eventos.livemap.model;

import android.content.Context;

import retrofit2.Callback;

/**
 * A model fetched from the live-map API; entity is the last fetched answer.
 */
public abstract class EMModel<T> {
    protected Context context;
    protected T entity;

    protected EMModel(Context context) {
        this.context = context;
    }

    public abstract void fetch(Callback<T> callback);
}
