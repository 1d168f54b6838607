package cn.taldalin.passwordbook.entity.json;

/**
 * The server's reply to sign-in and login: "code", and on success the user's "id" and "username".
 */
public class UserJson extends BaseJson {
}
