/*
 * Storage contract for the User: save, find, reset, and update from an old to a new User.
 */
package com.zalbera.webaischool.logic.publics.login.interfaces;

import com.zalbera.webaischool.logic.publics.user.interfaces.User;

public interface UserManager {
	public void updateUser(User oldUser,User newUser);
	public void resetUser(User user);
	public void saveUser(User user);
	public User findUser();
}
