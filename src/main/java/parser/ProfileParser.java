package parser;

import com.google.gson.Gson;
import com.wojewgames.ralvifen.model.User;

/**
 * Reads the saved profile, JSON named after the model's fields, into a User.
 */
public class ProfileParser {
    /** Throws on malformed text. */
    public User parse(String profileString) {
        return new Gson().fromJson(profileString, User.class);
    }
}
