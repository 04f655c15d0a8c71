package com.mellevia.appgelica.profile;

import android.net.Uri;
import android.support.design.widget.TextInputLayout;
import android.widget.ImageView;

import com.facebook.CallbackManager;
import com.mellevia.appgelica.BasePresenter;
import com.mellevia.appgelica.BaseView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Contratos entre la vista y el presentador
 *
 */

public interface ProfileContract {
    /**
     * View side of the profile screen, driven by the presenter.
     */
    interface View extends BaseView<Presenter> {
        /**
         * Establecer como visible o invisible el botón de conexión con Facebook
         *
         * @param visible
         */
        void setFacebookVisibility(boolean visible);

        /**
         * Carga de fotos a la vista sobre un ImageView
         *
         * @param uri
         * @param iv
         */
        void loadWithPicasso(Uri uri, ImageView iv);

        /**
         * Establece el nombre del usuario dentro del campo de texto
         *
         * @param name
         */
        void setName(String name);

        /**
         * Establece el país del usuario
         *
         * @param country
         */
        void setCountry(String country);

        /**
         * Establece el texto de progreso durante la carga de la información
         *
         * @param text
         */
        void setProgressText(String text);

        /**
         * Muestra la carga de progreso durante la carga de la información
         *
         * @param active
         */
        void setProgressActive(boolean active);

        /**
         * Actualiza la info
         *
         * @param gender
         */
        void saveInputInfo(String gender);

        /**
         * Añade una foto a la colección de fotos del adaptador
         *
         * @param path
         */
        void updatePhotosAdapter(String path);

        /**
         * Elimina una foto del visor de fotos
         *
         * @param iv
         * @param showProgress
         */
        void removePhoto(ImageView iv, boolean showProgress);

        /**
         * Actualiza la portadilla del álbum dentro del visor de álbumes de Facebook.
         *
         * @param albumCover Portada del álbum con la información del mismo.
         * @param albumId
         */
        void updateAlbumsAdapter(JSONObject albumCover, String albumId);

        /**
         * Obtiene un ImageView en base a un número pasado por parámetro
         *
         * @param i Número en base al cual se obtendrá la vista de imagen
         * @return ImageView en base al parámetro pasado
         */
        ImageView getImageViewFromIndex(int i);

        /**
         * Obtiene el número asignado por convención a un ImageView
         *
         * @param iv Vista de imagen de la cual se quiere obtener el número asignado
         * @return Número asignado por convención al ImageView pasado
         */
        int getIndexFromImageView(ImageView iv);
    }

    /**
     * Presenter side of the profile screen; it owns Facebook loading, photo edits and user
     * updates.
     */
    interface Presenter extends BasePresenter {
        /**
         * Establecer el callback que se ejecuta según los estados del inicio de sesión a través
         * del SDK de Facebook
         *
         * @param callback Manejador de diversos eventos de la conexión de Facebook
         */
        void setFacebookCallback(CallbackManager callback);

        /**
         * Carga los álbumes de la cuenta de Facebook.
         *
         * @param loading
         */
        void loadFacebookAlbums(boolean loading);

        /**
         * Elimina la foto indicada.
         *
         * @param i Foto indicada por medio de un número
         */
        void deletePhoto(int i);

        /**
         * Actualiza la información del usuario con los datos ingresados en la vista
         *
         * @param name Información ingresada dentro del campo de texto
         * @param age Edad del usuario
         * @param gender Elemento seleccionado
         */
        void updateUser(String name, int age, String gender);

        /**
         * Comprueba que la entrada de la edad sea válida.
         *
         * @param etAge Entrada del valor de la edad en forma de texto
         */
        void checkAgeInput(TextInputLayout etAge);

        /**
         * Carga la portada del álbum solicitado y la establece dentro del visor de álbumes de
         * Facebook.
         *
         * @param url
         * @param i
         */
        void loadAlbumCover(String url, int i);

        /**
         * Carga todas las fotos dentro del álbum
         *
         * @param albumId id del álbum dentro del cual se cargarán todas sus fotos
         */
        void loadAlbumPhotos(String albumId);

        /**
         * Carga las fotos guardadas dentro del almacenamiento para mostrarlas en la vista.
         */
        void loadStoragePhotos();

        /**
         * Carga el listado de álbumes de Facebook dentro del visor.
         *
         * @param photos Conjunto de álbumes
         */
        void loadPhotosDrawer(ArrayList<JSONObject> photos);

        void checkCountry(String country);
    }
}
