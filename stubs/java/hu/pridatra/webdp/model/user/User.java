// Stand-in for the webdp platform: a user of the platform.
package hu.pridatra.webdp.model.user;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

@Entity
@Table(name = "WDP_USER")
public class User implements Serializable {

    @Id
    private Long id;

    private String loginName;

    private String name;

    private String email;

    public User() {
    }

    public User(Long id, String loginName, String name, String email) {
        this.id = id;
        this.loginName = loginName;
        this.name = name;
        this.email = email;
    }

    public Long getId() {
        return id;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
