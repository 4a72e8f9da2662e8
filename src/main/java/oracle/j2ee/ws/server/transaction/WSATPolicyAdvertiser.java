package oracle.j2ee.ws.server.transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.wsdl.Binding;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.xml.namespace.QName;

import oracle.j2ee.ws.common.transaction.WSATConfig;
import oracle.j2ee.ws.common.transaction.WSATConfigPolicyUtil;
import oracle.wsm.policy.model.IAssertion;
import oracle.wsm.policy.model.IPolicy;
import oracle.wsm.policy.model.IPolicyReference;
import oracle.wsm.policy.model.impl.Policy;
import oracle.wsm.policy.model.impl.PolicyReference;
import oracle.wsm.policy.wsdl.extensions.PolicyExtension;
import oracle.wsm.policy.wsdl.extensions.PolicyReferenceExtension;

public class WSATPolicyAdvertiser {

    /**
     * Builds a same-document fragment reference to the policy id. A binding with local part
     * "FooBinding" yields "#FooBinding_WSAT_policy", which must match the id set on the policy
     * itself.
     */
    private static IPolicyReference getWSATPolicyReference(QName bindingName) {
        return new PolicyReference("#" + getPolicyId(bindingName));
    }

    /**
     * Only the local part is used, so two bindings whose names differ only by namespace get the
     * same policy id.
     */
    private static String getPolicyId(QName bindingName) {
        return bindingName.getLocalPart() + "_WSAT_policy";
    }

    /**
     * Embed the WS-AT policy in the service wsdl definition as an extensibility element referenced
     * using bindingOperation level wsdl policy references.
     */
    public static Definition advertiseWSATPolicy(Definition wsdlDef,
                                                 QName serviceName, QName portQName, WSATConfig config) {
        if (wsdlDef == null) {
            return wsdlDef;
        }

        if (config == null)
            return wsdlDef;

        // Add policy if flow-type "SUPPORTS" or "MANDATORY" only
        if ("SUPPORTS".equals(config.getFlowType()) ||
                "MANDATORY".equals(config.getFlowType())) {
            // Look up the binding of the requested service port
            Service service = wsdlDef.getService(serviceName);
            if (service == null)
                return wsdlDef;
            // The port is matched by local part only; without a port name nothing is added.
            if (portQName == null)
                return wsdlDef;
            Port port = service.getPort(portQName.getLocalPart());
            if (port == null)
                return wsdlDef;
            Binding binding = port.getBinding();
            QName bindingName = binding.getQName();

            // Create WSAT assertion from the transaction configuration
            IAssertion wsatAssertion = WSATConfigPolicyUtil.getWSATAssertionFromConfig(config);

            // No policy is added unless the configuration yields an assertion.
            if (wsatAssertion == null)
                return wsdlDef;

            // Create WSAT policy from assertion
            List<IAssertion> assertions = new ArrayList<IAssertion>(1);
            assertions.add(wsatAssertion);
            IPolicy wsatPolicy = new Policy();
            wsatPolicy.setAssertions(assertions);
            // This id is the target of every reference added below. Changing one without the other
            // leaves dangling references.
            wsatPolicy.setPolicyId(getPolicyId(bindingName));

            // Add the policy extension element with WSAT policy to the
            // WSDL definition
            Collection<IPolicy> policies = new ArrayList<IPolicy>();
            policies.add(wsatPolicy);
            PolicyExtension policyExtElement = new PolicyExtension();
            policyExtElement.setPolicies(policies);
            // Each call appends a new policy element. Calling twice for the same binding adds a
            // second policy with the same id.
            wsdlDef.addExtensibilityElement((ExtensibilityElement)policyExtElement);

            // For all the bindingOperations with non-null bindingOutput add the
            // wsat policy reference.
            final List bindingOperations = binding.getBindingOperations();
            for (Object bindingOp : bindingOperations) {
                BindingOperation thisBindingOperation = (BindingOperation)bindingOp;
                // Add the policyReference only for binding operations that have a wsdl:output element.
                // A binding-operation element for a one-way binding operation contains a wsdl:input element,
                // but no wsdl:output element. A binding operation element for a request-response binding
                // operation contains a wsdl:input element, followed by a wsdl:output element or a wsdl:fault
                // element. A binding operation element for a solicit-response binding operation contains a
                // wsdl:output element, followed by a wsdl:input element or a wsdl:fault element.
                BindingOutput bindingOuput = thisBindingOperation.getBindingOutput();
                // One-way operations have no output element, so they get no WS-AT reference.
                if (bindingOuput != null) {
                    PolicyReferenceExtension policyReferenceExtension = new PolicyReferenceExtension();
                    // Add policyReference to wsat policy
                    policyReferenceExtension.setPolicyReference(getWSATPolicyReference(bindingName));
                    thisBindingOperation.addExtensibilityElement((ExtensibilityElement)policyReferenceExtension);
                }
            }
        }
        return wsdlDef;
    }

    /**
     * Get all the policies (oracle.wsm.policy.model.IPolicy) present in a wsdl definition.
     */
    public static Collection<IPolicy> getPolicies(Definition wsdlDef) {
        // Returns an empty collection when no policy extensions exist. Policies keep the order of
        // their extension elements.
        Collection<IPolicy> policies = new ArrayList<IPolicy>();
        List extensibilityElements = wsdlDef.getExtensibilityElements();
        for (Iterator it = extensibilityElements.iterator(); it.hasNext();) {
            ExtensibilityElement element = (ExtensibilityElement)it.next();
            if (element instanceof PolicyExtension) {
                PolicyExtension polExtElem = (PolicyExtension)element;
                policies.addAll(polExtElem.getPolicies());
            }
        }
        return policies;
    }

    /**
     * Get all the policyReferences (oracle.wsm.policy.model.IPolicyReference) from a
     * binding operation.
     */
    public static Collection<IPolicyReference> getPolicyReferences(BindingOperation bOp) {
        // Returns an empty collection when the operation carries no policy references. Other
        // extensibility element types are skipped.
        Collection<IPolicyReference> policyRefs = new ArrayList<IPolicyReference>();
        List extensibilityElements = bOp.getExtensibilityElements();
        for (Iterator it = extensibilityElements.iterator(); it.hasNext();) {
            ExtensibilityElement element = (ExtensibilityElement)it.next();
            if (element instanceof PolicyReferenceExtension) {
                PolicyReferenceExtension policyReferenceExtension = (PolicyReferenceExtension)element;
                policyRefs.add(policyReferenceExtension.getPolicyReference());
            }
        }
        return policyRefs;
    }


}
